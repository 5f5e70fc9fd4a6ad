/*
 * Base class of every script instruction: it holds a mnemonic symbol and an ordered list of string
 * operands, and each subclass implements run against a RoyalBlueContext. There are two factories.
 * buildOrder and buildOrder2 map a textual code and its arguments, and only create, move, return
 * and add are accepted. createOrder maps a MnemonicSymbol, or its int form, to an order with no
 * operands, which are then added through addOperand. An unknown code or symbol raises an Error
 * rather than an exception.
 */
package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.ADDOrder;
import com.galnovex.uap.um.royalblue.order.CRTOrder;
import com.galnovex.uap.um.royalblue.order.EVTOrder;
import com.galnovex.uap.um.royalblue.order.FBOrder;
import com.galnovex.uap.um.royalblue.order.FEOrder;
import com.galnovex.uap.um.royalblue.order.MOVOrder;
import com.galnovex.uap.um.royalblue.order.RTNOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class RBOrder implements IRBOrder {
    protected static final String TAG = "RBOrder";
    protected List<String> operands = null;
    protected MnemonicSymbol symbol = null;

    public RBOrder(MnemonicSymbol symbol) {
        this.operands = new ArrayList();
        this.symbol = null;
        this.symbol = symbol;
    }

    public RBOrder(MnemonicSymbol symbol, String... args) {
        this.operands = new ArrayList();
        this.symbol = null;
        this.symbol = symbol;
        for (int i = 0; i < args.length; i++) {
            this.addOperand(args[i]);
        }
    }

    /**
     * Codes are matched case-sensitively, so "Create" is rejected.
     */
    public static IRBOrder buildOrder(String code, String... args) {
        RBOrder order = null;
        if (code.equals("create")) {
            order = new CRTOrder();
        } else if (code.equals("move")) {
            order = new MOVOrder();
        } else if (code.equals("return")) {
            order = new RTNOrder();
        } else if (code.equals("add")) {
            order = new ADDOrder();
        }
        if (order == null) {
            throw new Error("无效的助记符 - " + code);
        }
        // Replaces the empty list made by the constructor with the arguments, keeping their order.
        order.operands = convert(args);
        return order;
    }

    /**
     * Splits on single spaces, so the first token is the code and the rest are operands. For
     * example, "move btn1 text Hello" gives the code move and the operands btn1, text and Hello.
     * Two spaces in a row give an empty operand.
     */
    public static IRBOrder buildOrder2(String script) {
        String[] sp = script.split(" ");
        String code = sp[0];
        String[] args = new String[sp.length - 1];
        for (int i = 1; i < sp.length; i++) {
            args[i - 1] = sp[i];
        }
        return buildOrder(code, args);
    }

    private static List<String> convert(String[] array) {
        List<String> ret = new ArrayList(array.length);
        for (int i = 0; i < array.length; i++) {
            ret.add(array[i]);
        }
        return ret;
    }

    public MnemonicSymbol getSymbol() {
        return this.symbol;
    }

    public List<String> getOperandList() {
        return this.operands;
    }

    /**
     * Throws IndexOutOfBoundsException when the order has fewer operands than i + 1.
     */
    public String getOperand(int i) {
        return this.operands.get(i);
    }

    public static IRBOrder createOrder(int symbol) {
        return createOrder(MnemonicSymbol.valueOf(symbol));
    }

    /**
     * Exactly eight symbols are supported, and any other symbol raises an Error.
     */
    public static IRBOrder createOrder(MnemonicSymbol symbol) {
        RBOrder order = null;
        switch (symbol) {
            case CREATE:
                order = new CRTOrder();
                break;
            case MOVE:
                order = new MOVOrder();
                break;
            case EVENT:
                order = new EVTOrder();
                break;
            case ADD:
                order = new ADDOrder();
                break;
            case RETURN:
                order = new RTNOrder();
                break;
            case FUNCTION_BEGIN:
                order = new FBOrder();
                break;
            case FUNCTION_END:
                order = new FEOrder();
                break;
            case ACTION:
                order = new ACTOrder();
                break;
            default:
                throw new Error("不支持的指令 -" + symbol);
        }
        return order;
    }

    public void addOperand(String operand) {
        this.operands.add(operand);
    }

    public abstract void run(RoyalBlueContext context) throws RoyalBlueException;

    /**
     * Produces the symbol's string followed by each operand in single quotes, separated by spaces.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getSymbol().toString());
        for (String v : getOperandList()) {
            sb.append(" '" + v + "'");
        }
        return sb.toString();
    }
}
