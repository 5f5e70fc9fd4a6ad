// Stand-in for WPS Office SDK (AIDL): an open presentation.
package cn.wps.moffice.service.presentation;

public interface Presentation {
}
