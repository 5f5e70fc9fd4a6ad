// Stand-in for WPS Office SDK (AIDL): an open workbook.
package cn.wps.moffice.service.spreadsheet;

public interface Workbook {
}
