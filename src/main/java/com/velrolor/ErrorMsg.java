/*
 * Holds one error entry: a code plus English, Chinese and Chinese-description texts, which
 * ErrorMsgParser fills through the setters. Only the code and the Chinese text have getters.
 * toString joins all five fields into one string, and any field that was never set prints as
 * "null".
 */
package com.velrolor;

/**
 * SecurityEngine错误信息Bean
 * 
 */
class ErrorMsg {
	private String errorCode;
	private String errorMessage;
	private String errorEnglish;
	private String errorChinese;
	private String errorChineseDesc;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorEnglish(String errorEnglish) {
		this.errorEnglish = errorEnglish;
	}

	public String getErrorChinese() {
		return errorChinese;
	}

	public void setErrorChinese(String errorChinese) {
		this.errorChinese = errorChinese;
	}

	public void setErrorChineseDesc(String errorChineseDesc) {
		this.errorChineseDesc = errorChineseDesc;
	}

	@Override
	public String toString() {
		return "ErrorMsg To String(ErrorCode :+" 
				+ this.errorCode + "   ErrorMessage:"
				+ this.errorMessage + "   ErrorEnglish:" 
				+ this.errorEnglish + "   ErrorChinese" 
				+ this.errorChinese + "   ErrorChineseDesc:"
				+ this.errorChineseDesc + ")";
	}
}
