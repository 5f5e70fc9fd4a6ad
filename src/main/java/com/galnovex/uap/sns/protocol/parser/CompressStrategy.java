package com.galnovex.uap.sns.protocol.parser;

public enum CompressStrategy {
	none, zip, gzip
}
