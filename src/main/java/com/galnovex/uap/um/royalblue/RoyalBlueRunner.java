/*
 * Runs scripts of orders against a single RoyalBlueContext that the runner creates for its
 * activity and keeps for its whole lifetime. A script comes from a path or from a UTF-8 string,
 * RoyalBlueAccessor turns it into an IRBFunction, and the function goes to one of two execute
 * loops. The first loop runs each order in turn until a RETURN and returns the control bound to
 * that RETURN's operand as the root view. The second loop also stores the orders between
 * FUNCTION_BEGIN and FUNCTION_END on the activity under the function's name, and on RETURN adds
 * the returned control to a DynamicView.
 */
package com.galnovex.uap.um.royalblue;

import android.view.View;

import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.base.SymbolInfo;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RoyalBlueRunner
{
	/**
	 * Holds the symbol table and activity for every order this runner executes, so ids created by
	 * one script can still be looked up by later scripts.
	 */
	RoyalBlueContext current = null;

	public RoyalBlueRunner(UMActivity activity)
	{
		current = new RoyalBlueContext(activity);
	}

	public RoyalBlueContext getContext()
	{
		return current;
	}

	/**
	 * Same as the two-argument form with isRun set to true.
	 */
	public View executeScript(String path) throws RoyalBlueException
	{
		return this.executeScript(path, true);
	}

	public View executeScript(String path, boolean isRun)
			throws RoyalBlueException
	{
		try
		{
			IRBFunction function = RoyalBlueAccessor.loadScript(
					this.current.getActivity(), path, isRun);
			return this.execute(function);
		} catch (Exception e)
		{
			// Every exception is wrapped again, including a RoyalBlueException thrown by execute,
			// so the real failure is found in the cause chain.
			throw new RoyalBlueException(e);
		}
	}

	public View executeContent(String content, boolean isRun)
			throws RoyalBlueException
	{
		try
		{
			// The content is encoded explicitly as UTF-8, so the loader gets the same bytes
			// whatever the platform's default charset is.
			InputStream input = new ByteArrayInputStream(
					content.getBytes("utf-8"));
			IRBFunction function = RoyalBlueAccessor.loadScript(input, isRun);
			return this.execute(function);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RoyalBlueException(e);
		}
	}

	public void executeContent(DynamicView dv, String content, boolean isDesign)
			throws RoyalBlueException
	{
		try
		{
			InputStream input = new ByteArrayInputStream(
					content.getBytes("utf-8"));
			// isDesign is passed in the position that the path-based overload uses for isRun.
			IRBFunction function = RoyalBlueAccessor.loadScript(input,
					isDesign);
			this.execute(dv, function);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RoyalBlueException(e);
		}
	}

	public void execute(DynamicView dv, IRBFunction function)
			throws RoyalBlueException
	{
		// inFunct is true between FUNCTION_BEGIN and FUNCTION_END, and orders in that range are
		// stored, not run. FUNCTION_END is tested first, so the end marker is neither stored nor
		// run. A FUNCTION_BEGIN inside a body is stored as an ordinary order.
		boolean inFunct = false;
		String functionName = "";
		// dv must have been created with a UMActivity as its context, or this cast fails.
		UMActivity ua = (UMActivity) dv.getContext();
		for (int i = 0; i < function.length(); i++)
		{
			IRBOrder order = function.getOrder(i);

			if (order.getSymbol() == MnemonicSymbol.FUNCTION_END)
				inFunct = false;
			else if (inFunct)
			{
				ua.addFunctionOrder(functionName, order);
			} else if (order.getSymbol() == MnemonicSymbol.FUNCTION_BEGIN)
			{
				inFunct = true;
				// Operand 0 of FUNCTION_BEGIN is the name under which the following orders are
				// collected.
				functionName = order.getOperand(0);
			} else if (order.getSymbol() == MnemonicSymbol.RETURN)
			{
				// RETURN ends the whole run, so any orders after it are neither stored nor run.
				executeReturn(dv, order);
				return;
			}
			else
				order.run(current);
		}
	}

	public void executeReturn(DynamicView dv, IRBOrder order)
	{
		String controlID = order.getOperand(0);
		// controlID must have been registered in this context, normally by an earlier CREATE.
		SymbolInfo symbolInfo = this.current.getSymbol(controlID);
		dv.addView((View) symbolInfo.getControl());
	}

	public View execute(IRBFunction function) throws RoyalBlueException
	{
		// root stays null when the function contains no RETURN order.
		View root = null;

		for (int i = 0; i < function.length(); i++)
		{
			IRBOrder order = function.getOrder(i);

			// RETURN is tested before run, so it is never executed itself. FUNCTION_BEGIN and
			// FUNCTION_END orders are run here like any other order.
			if (order.getSymbol() == MnemonicSymbol.RETURN)
			{
				String controlID = order.getOperand(0);
				SymbolInfo symbolInfo = this.current.getSymbol(controlID);
				root = (View) symbolInfo.getControl();
				break;
			}

			order.run(current);
		}

		return root;
	}
}
