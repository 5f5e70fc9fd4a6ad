/*
 * Builds and parses a binary message made of a 64-byte header of four 16-character fields
 * (version, text length, error length, file length) followed by the text, error and file bytes in
 * that order. MsgVariant() serializes the current fields through MsgToStream, and
 * MsgVariant(byte[]) parses a received stream back into them through StreamToMsg. Text fields are
 * kept as "name=value\r\n" lines with Base64-encoded values via SetMsgByName and EncodeBase64. One
 * charset, GBK unless changed, is shared by encoding, decoding and length counting. Failures are
 * appended to FError instead of being thrown.
 */
package com.almetix.kgpdfService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class iMsgServer {
	/**
	 * Index 64 ('=') is used by both Base64 methods as the padding marker.
	 */
	private final String TableBase64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private String FVersion;
	private int FFileSize;

	// Message variables
	private String FMsgText = "";
	private byte[] FMsgFile;
	// Message stream
	private byte[] FStream;
	private String FError = "";
	private byte[] errorByte = null;

	private String charset = "GBK";
	public iMsgServer() {
		FVersion = "DBSTEP V3.0";
		FFileSize = 0;
	}

	/**
	 * Pads or truncates to exactly 16 characters, e.g. "42" becomes "42" plus 14 spaces, so four
	 * fields make the 64-character header.
	 */
	protected String FormatHead(String str) {
		String sTemp = str;
		int i;
		if (sTemp.length() > 16) {
			sTemp = sTemp.substring(0, 16);
		} else {
			i = sTemp.length() + 1;
			while (i < 17) {
				sTemp = sTemp.concat(" ");
				i++;
			}
		}
		return sTemp;
	}

	private boolean MsgToStream() {
		boolean result = false;
		ByteArrayOutputStream dataOut;

		int iTextLen, iErrLen, iFileLen;

		try {
			// Lengths are byte counts in the current charset, not character counts, because the
			// parser slices the stream by bytes.
			iTextLen = FMsgText.getBytes(charset).length;
			iErrLen = FError.getBytes(charset).length;
			iFileLen = FFileSize;

			dataOut = new ByteArrayOutputStream(64 + iTextLen + iErrLen
					+ FFileSize);

			String sTemp;

			sTemp = FormatHead(FVersion) + FormatHead(String.valueOf(iTextLen))
					+ FormatHead(String.valueOf(iErrLen))
					+ FormatHead(String.valueOf(iFileLen));

			// Writes only the first 64 bytes of the header, so the body always starts at offset
			// 64.
			dataOut.write(sTemp.getBytes(charset), 0, 64);
			if (iTextLen > 0)
				dataOut.write(FMsgText.getBytes(charset));
			if (iErrLen > 0)
				dataOut.write(FError.getBytes(charset));
			if (iFileLen > 0)
				dataOut.write(FMsgFile);

			dataOut.close();

			FStream = dataOut.toByteArray();
			result = true;
		} catch (IOException ex) {
			FError += ex.toString();
		}

		return result;
	}

	public byte[] MsgVariant() {
		MsgToStream();
		return FStream;
	}

	/**
	 * 响应串拆分方法 StreamToMsg
	 */
	private void StreamToMsg() {
		try {
			// The header is decoded with the platform default charset, not the configured one.
			String sHead = new String(FStream, 0, 64);

			FVersion = sHead.substring(0, 15);
			FVersion = FVersion.trim();

			// Each length field reads only 15 of its 16 characters (e.g. 16..31), and the padding
			// spaces are trimmed before parsing.
			int iTextLen = Integer.parseInt(sHead.substring(16, 31).trim());
			int iErrLen = Integer.parseInt(sHead.substring(32, 47).trim());
			int iFileLen = Integer.parseInt(sHead.substring(48, 63).trim());
			FFileSize = iFileLen;

			// The sum is done in long so that three large lengths cannot overflow int and slip
			// past the check against the bytes that follow the header.
			if ((long) Math.max(iTextLen, 0) + Math.max(iErrLen, 0)
					+ Math.max(iFileLen, 0) > FStream.length - 64L)
				throw new IndexOutOfBoundsException(
						"message length exceeds stream length");

			int iStartPos;
			if (iTextLen > 0) {
				FMsgText = new String(FStream, 64, iTextLen, charset);
			}
			// With a text length of 12, text occupies bytes 64..75 and the error block starts at
			// 76.
			iStartPos = iTextLen + 64;

			if (iErrLen > 0) {
				this.errorByte = new byte[iErrLen];
				System.arraycopy(FStream, iStartPos, this.errorByte, 0,
						iErrLen);

				FError = new String(FStream, iStartPos, iErrLen, charset);
			}
			iStartPos += iErrLen;

			// The file array is always replaced, and with a length of 0 it becomes empty rather
			// than null.
			FMsgFile = new byte[iFileLen];

			if (iFileLen > 0)
				for (int i = 0; i < iFileLen; i++)
					FMsgFile[i] = FStream[i + iStartPos];
		} catch (Exception ex) {
			FError += ex.toString();
		}
	}

	/**
	 * 处理数据的入口函数
	 */
	public void MsgVariant(byte[] MsgStream) {
		FStream = MsgStream;
		// Parsing runs only while FError is the same object as the empty literal, so a recorded
		// error blocks it until MsgErrorClear.
		if (FError == "")
			StreamToMsg();
	}

	public void MsgFileLoad(String fileName) {
		try {
			File file = new File(fileName);

			int iFileLen = (int) file.length();
			FMsgFile = new byte[iFileLen];
			FileInputStream fisOut = new FileInputStream(file);

			try {
				int i = 0;
				// read may return fewer bytes than asked, so the loop keeps reading until the
				// whole file is in the buffer.
				while (i < iFileLen) {
					i += fisOut.read(FMsgFile, i, iFileLen - i);
				}
			} finally {
				fisOut.close();
			}

			FFileSize = iFileLen;

		} catch (Exception ex) {
			FError += ex.toString();
		}
	}

	public String MsgTextBody() {
		return FMsgText;
	}

	public byte[] MsgFileBody() {
		return FMsgFile;
	}

	public String MsgError() {
		return FError;
	}

	public String MsgVersion() {
		return FVersion;
	}

	public void MsgTextBody(String sValue) {
		FMsgText = sValue;
	}

	public void MsgFileBody(byte[] buf) {
		FMsgFile = buf;
		FFileSize = FMsgFile.length;
	}

	public void MsgError(String sValue) {
		FError = sValue;
	}

	public int MsgFileSize() {
		return FFileSize;
	}

	public void MsgFileSize(int iSize) {
		FFileSize = iSize;
	}

	public void MsgFileClear() {
		FFileSize = 0;
		FMsgFile = null;
	}

	public void MsgTextClear() {
		FMsgText = "";
	}

	public void MsgErrorClear() {
		FError = "";
	}

	public String DecodeBase64(String source) {
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		int i;
		byte sixbits[] = new byte[4];

		try {
			byte[] sourceByte = source.getBytes(charset);
			i = 0;
			while (i < sourceByte.length) {
				// Each pass takes four input characters, and characters missing at the end become
				// 0x40, the padding index.
				for (int j = 0; j <= 3; j++) {
					if (i < sourceByte.length) {
						sixbits[j] = (byte) TableBase64.indexOf(sourceByte[i]);
						if (sixbits[j] < 0)
							sixbits[j] = 0x41;
					} else {
						sixbits[j] = 0x40;
					}
					i++;
				}

				// For "QQ==" the indexes are 16,16,64,64, giving (16<<2)+(16>>4)=65, i.e. "A", and
				// the padding suppresses the other two bytes.
				dataOut.write((byte) ((sixbits[0] & 0x3F) << 2)
						+ ((sixbits[1] & 0x30) >> 4));
				if (sixbits[2] != 0x40) {
					dataOut.write((byte) ((sixbits[1] & 0x0F) << 4)
							+ ((sixbits[2] & 0x3C) >> 2));

					if (sixbits[3] != 0x40) {
						dataOut.write((byte) ((sixbits[2] & 0x03) << 6)
								+ (sixbits[3] & 0x3F));
					}
				}
			}
		} catch (StringIndexOutOfBoundsException e) {
			FError += e.toString();
			System.out.println(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultStr = "";
		// Both branches decode the collected bytes with the current charset.
		if (!"UTF-8".equalsIgnoreCase(charset)) {
			try {
				resultStr = dataOut.toString(charset);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				resultStr = new String(dataOut.toByteArray(), charset);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return resultStr;
	}

	public String EncodeBase64(String sValue) {
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();

		int i, len;
		byte t1, t2, t3;
		byte sixbits[] = new byte[4];
		try {
			byte[] sValueByte = sValue.getBytes(charset);
			len = sValueByte.length;
			i = 0;
			while (i < len) {
				t1 = sValueByte[i++];
				// For "A" (0x41), 0x41>>2=16 and (0x41&3)<<4=16 give "QQ", and both missing bytes
				// become '=' to give "QQ==".
				sixbits[0] = (byte) ((t1 & 0xFC) >> 2);
				sixbits[1] = (byte) ((t1 & 0x03) << 4);
				if (i < len) {
					t2 = sValueByte[i++];
					sixbits[1] += (byte) ((t2 & 0xF0) >> 4);
					sixbits[2] = (byte) ((t2 & 0x0F) << 2);
					if (i < len) {
						t3 = sValueByte[i++];
						sixbits[2] += (t3 & 0xC0) >> 6;
						sixbits[3] = (byte) (t3 & 0x3F);
					} else {
						sixbits[3] = 0x40;
					}
				} else {
					sixbits[2] = 0x40;
					sixbits[3] = 0x40;
				}

				for (int j = 0; j <= 3; j++)
					dataOut.write(TableBase64.charAt(sixbits[j]));
			}
		} catch (StringIndexOutOfBoundsException e) {
			FError += e.toString();
			System.out.println(e.toString());
		} catch (UnsupportedEncodingException e1) {
		}
		String result = null;
		if (dataOut != null) {

			try {
				result = new String(dataOut.toByteArray(), charset);
			} catch (UnsupportedEncodingException e) {
			}
			try {
				dataOut.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * setCharset
	 * 
	 * @param charset1
	 *            String
	 */
	public void setCharset(String charset1) {
		charset = charset1;
	}

	/**
	 * getCharset
	 * 
	 * @return String
	 */
	public String getCharset() {
		return charset;
	}

	public String GetFieldText() {
		return FMsgText.toString();
	}

	public void SetMsgByName(String sName, String sValue) {
		String sTextHead;
		String sTextBottom;
		int iPos;
		int iNext;
		boolean bExist = false;
		String sFieldText;

		if (sValue == null)
			sValue = "";

		// Appending "=" to the name makes the search match whole names only, so "AB=" does not
		// match a lookup of "A".
		sName = sName.trim(); // 以防万一
		sName = sName.concat("=");
		sTextHead = "";
		sTextBottom = "";

		sValue = EncodeBase64(sValue);
		sFieldText = sName + sValue + "\r\n";

		// 如果已有该字段，则替换原有数据
		if (FMsgText.startsWith(sName)) {
			iPos = 0;
		} else {
			iPos = FMsgText.indexOf("\r\n" + sName);
			if (iPos != -1)
				iPos += 2;
		}
		if (iPos != -1) {
			// A field counts as existing only when a CRLF follows it; a final field with no CRLF
			// is appended again instead of replaced.
			iNext = FMsgText.indexOf("\r\n", iPos + 1);
			if (iNext != -1) {
				sTextHead = FMsgText.substring(0, iPos);
				// For "A=QQ==\r\nB=Qg==\r\n", setting A gives iPos 0 and iNext 6, so the tail from
				// index 8 ("B=...") is kept after the new line.
				sTextBottom = FMsgText.substring(iNext + 2);
				bExist = true;
			}

		}

		if (bExist)
			FMsgText = sTextHead + sFieldText + sTextBottom;
		else
			FMsgText = FMsgText.concat(sFieldText);
	}
}
