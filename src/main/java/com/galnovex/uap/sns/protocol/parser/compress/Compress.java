package com.galnovex.uap.sns.protocol.parser.compress;

public interface Compress {
	Object compress(String arg0);

	Object deCompress(byte[] arg0);
}
