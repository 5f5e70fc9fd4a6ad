/*
 * Holds one shared list of code-to-Chinese-text entries parsed from an XML stream. Callers get the
 * single instance, load it once through init, then query it by code.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SecurityEngineExceptionData {
  private static SecurityEngineExceptionData instance = null;

  private List<ErrorMsg> entries;

  private SecurityEngineExceptionData() {

  }

  public static SecurityEngineExceptionData getInstance() {
		if (instance == null) {
			synchronized (SecurityEngineExceptionData.class) {
				if (instance == null) {
					instance = new SecurityEngineExceptionData();
				}
			}
		}
		return instance;
	}

  public void init(InputStream inputStream) {
    try {
      // Parse failures are only printed, so the entries keep their previous value, or null before
      // any successful load.
      entries	= ErrorMsgParser.parseErrors(inputStream);
	} catch (IOException e) {
		e.printStackTrace();
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	}
}

  public String getChineseDesc(int cnum){
	  if(entries!=null){
		  for(int i=0;i<entries.size();i++){
			  // Codes are compared as decimal strings, so -2001 must match an entry code of
			  // "-2001"; the first match in list order wins.
			  if(String.valueOf(cnum).equals(entries.get(i).getErrorCode())){
				  return entries.get(i).getErrorChinese();
			  }
		  }
	  }
	  return "";
  }
	
}
