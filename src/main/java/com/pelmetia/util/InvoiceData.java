package com.pelmetia.util;

/**
 * Where the OCR found each invoice field on the photo, in image pixels (left, top, right, bottom),
 * as InvoiceTextUtils parses it from the recognised text. Zero means not found.
 */
public class InvoiceData {
    public static int invoiceCodeLeft, invoiceCodeTop, invoiceCodeRight, invoiceCodeBottom;
    public static int invoiceNumberLeft, invoiceNumberTop, invoiceNumberRight, invoiceNumberBottom;
    public static int invoiceDateLeft, invoiceDateTop, invoiceDateRight, invoiceDateBottom;
    public static int checkCodeLeft, checkCodeTop, checkCodeRight, checkCodeBottom;
    public static int totalAmountLeft, totalAmountTop, totalAmountRight, totalAmountBottom;
    public static int totalTaxLeft, totalTaxTop, totalTaxRight, totalTaxBottom;
    public static int totalWithTaxLeft, totalWithTaxTop, totalWithTaxRight, totalWithTaxBottom;
    public static int buyerNameLeft, buyerNameTop, buyerNameRight, buyerNameBottom;
    public static int buyerTaxIdLeft, buyerTaxIdTop, buyerTaxIdRight, buyerTaxIdBottom;
    public static int sellerNameLeft, sellerNameTop, sellerNameRight, sellerNameBottom;
    public static int sellerTaxIdLeft, sellerTaxIdTop, sellerTaxIdRight, sellerTaxIdBottom;
    public static int itemNameLeft, itemNameTop, itemNameRight, itemNameBottom;

    /** Forgets every position. */
    public static void clear() {
        invoiceCodeLeft = invoiceCodeTop = invoiceCodeRight = invoiceCodeBottom = 0;
        invoiceNumberLeft = invoiceNumberTop = invoiceNumberRight = invoiceNumberBottom = 0;
        invoiceDateLeft = invoiceDateTop = invoiceDateRight = invoiceDateBottom = 0;
        checkCodeLeft = checkCodeTop = checkCodeRight = checkCodeBottom = 0;
        totalAmountLeft = totalAmountTop = totalAmountRight = totalAmountBottom = 0;
        totalTaxLeft = totalTaxTop = totalTaxRight = totalTaxBottom = 0;
        totalWithTaxLeft = totalWithTaxTop = totalWithTaxRight = totalWithTaxBottom = 0;
        buyerNameLeft = buyerNameTop = buyerNameRight = buyerNameBottom = 0;
        buyerTaxIdLeft = buyerTaxIdTop = buyerTaxIdRight = buyerTaxIdBottom = 0;
        sellerNameLeft = sellerNameTop = sellerNameRight = sellerNameBottom = 0;
        sellerTaxIdLeft = sellerTaxIdTop = sellerTaxIdRight = sellerTaxIdBottom = 0;
        itemNameLeft = itemNameTop = itemNameRight = itemNameBottom = 0;
    }

    /** Same as clear: the next recognition starts from nothing. */
    public static void reset() {
        clear();
    }

    /**
     * The bounds {left, top, right, bottom} of the field with the given screen code: 1 invoice code,
     * 2 number, 3 to 5 date, 6 check code, 7 amount, 8 tax, 9 total with tax, 10 buyer name, 11
     * buyer tax id, 12 seller name, 13 seller tax id, 14 item name; null for other codes.
     */
    public static int[] boundsOf(int fieldCode) {
        switch (fieldCode) {
            case 1: return new int[]{invoiceCodeLeft, invoiceCodeTop, invoiceCodeRight, invoiceCodeBottom};
            case 2: return new int[]{invoiceNumberLeft, invoiceNumberTop, invoiceNumberRight, invoiceNumberBottom};
            case 3: return new int[]{invoiceDateLeft, invoiceDateTop, invoiceDateRight, invoiceDateBottom};
            case 4: return new int[]{invoiceDateLeft, invoiceDateTop, invoiceDateRight, invoiceDateBottom};
            case 5: return new int[]{invoiceDateLeft, invoiceDateTop, invoiceDateRight, invoiceDateBottom};
            case 6: return new int[]{checkCodeLeft, checkCodeTop, checkCodeRight, checkCodeBottom};
            case 7: return new int[]{totalAmountLeft, totalAmountTop, totalAmountRight, totalAmountBottom};
            case 8: return new int[]{totalTaxLeft, totalTaxTop, totalTaxRight, totalTaxBottom};
            case 9: return new int[]{totalWithTaxLeft, totalWithTaxTop, totalWithTaxRight, totalWithTaxBottom};
            case 10: return new int[]{buyerNameLeft, buyerNameTop, buyerNameRight, buyerNameBottom};
            case 11: return new int[]{buyerTaxIdLeft, buyerTaxIdTop, buyerTaxIdRight, buyerTaxIdBottom};
            case 12: return new int[]{sellerNameLeft, sellerNameTop, sellerNameRight, sellerNameBottom};
            case 13: return new int[]{sellerTaxIdLeft, sellerTaxIdTop, sellerTaxIdRight, sellerTaxIdBottom};
            case 14: return new int[]{itemNameLeft, itemNameTop, itemNameRight, itemNameBottom};
            default: return null;
        }
    }
}
