package com.galnovex.uap.sns.protocol.parser.rest.entity;

public class PacketList {
}
