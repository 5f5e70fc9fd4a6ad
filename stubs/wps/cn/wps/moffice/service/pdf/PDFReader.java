// Stand-in for WPS Office SDK (AIDL): an open PDF.
package cn.wps.moffice.service.pdf;

public interface PDFReader {
}
