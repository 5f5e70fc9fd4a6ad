/*
 * An ArrayList that runs a validate hook before each element is inserted or replaced, and reports
 * each change to an onChanged hook as (new element, old element, index). Insertions pass a null
 * old element, removals a null new element, and set passes both. Both hooks are empty here, so
 * subclasses override them to reject elements or react to edits. The optional owner is the chart
 * element the collection belongs to.
 */
package garvalor.mobile.platform.charts;

import java.util.ArrayList;
import java.util.Collection;

public class ChartCollection<E> extends ArrayList<E>  {
	protected ChartElement owner;
	
	public ChartCollection() {
		
	}
	
	public ChartCollection(ChartElement owner) {
		this.owner = owner;
	}
	
	protected ChartElement getOwner() {
		return owner;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	final public boolean add(E object) {
		validate(object);
		boolean result = super.add(object);
		if (result) {
			// super.add appends, so size() - 1 is the index the new element now occupies.
			onChanged(object, null, size() - 1);
		}
		return result;
	}
	
	@Override
	public void add(int index, E element) {
		validate(element);
		super.add(index, element);
		onChanged(element, null, index);
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		// Every element is validated before any is inserted, so a validate that throws leaves the
		// list unchanged.
		for (E o : collection) {
			validate(o);
		}
		boolean result = super.addAll(index, collection);
		int position = index;
		for (E o : collection) {
			onChanged(o, null, position++);
		}
		return result;
	}
	
	/**
	 * get first element
	 */
	public E getFirstObject() {
		return size() >0 ? get(0) : null;
	}
	
	/**
	 * get last element
	 */
	public E getLastObject() {
		return size() > 0 ? get(size() - 1) : null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void clear() {
		// The contents are copied before clearing so each removed element can still be reported,
		// with the positions 0 to n-1 they held.
		E[] array = (E[]) toArray();
		super.clear();
		int index = 0;
		for (E obj : array) {
			onChanged(null, obj, index++);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public E remove(int index) {
		E result  = super.remove(index);
		onChanged(null, result, index);
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean remove(Object object) {
		// The index must be read before removal because the element is gone afterwards; indexOf
		// finds the first equal element, the same one ArrayList.remove(Object) drops.
		int index = indexOf(object);
		boolean result = super.remove(object);
		if (result) {
			onChanged(null, (E)object, index);
		}
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean removeAll(Collection<?> collection) {
		E[] array = (E[]) toArray();
		boolean result = super.removeAll(collection);
		// Indexes are positions in the list before removal; for example, removing b and d from [a,
		// b, c, d] reports indexes 1 and 3.
		int index = 0;
		for (E obj : array) {
			if (collection.contains(obj)) {
				onChanged(null, obj, index);
			}
			index++;
		}
		return result;
	}
	
	@Override
	public E set(int index, E object) {
		validate(object);
		E oldValue = super.set(index, object);
		onChanged(object, oldValue, index);
		return oldValue;
	}
	
	/**
	 * Runs before the element is stored, so throwing here stops the insertion or replacement.
	 */
	protected void validate(E object) {
		
	}
	
	protected void onChanged(E object, E oldObject, int index) {
		
	}
	
	
}
