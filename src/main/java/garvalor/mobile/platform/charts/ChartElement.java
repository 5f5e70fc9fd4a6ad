/*
 * Base of every chart object: each holds an optional owner, which links elements up to the
 * ChartControl. Cloning asks the subclass for a fresh instance and copies state into it through
 * assign while locked on the source. assign here only rejects null.
 */
package garvalor.mobile.platform.charts;

public abstract class ChartElement implements Cloneable {
	private ChartElement owner;

	protected ChartElement() {
		this(null);
	}

	protected ChartElement(ChartElement owner) {
		this.owner = owner;
	}

	public ChartElement getOwner() {
		return owner;
	}

	public void setOwner(ChartElement value) {
		this.owner = value;
	}

	public void assign(ChartElement obj) {
		if (obj == null)
			throw new IllegalArgumentException("obj");
	}

	protected void changing() {

	}

	protected void changed() {

	}

	@Override
	public Object clone() {
		ChartElement result = createObjectForClone();
		if (result != null) {
			synchronized (this) {
				result.assign(this);
			}
		}
		return result;
	}

	protected abstract ChartElement createObjectForClone();

	@Override
	public String toString() {
		return String.format("(%s)", getClass().getName());
	}
}
