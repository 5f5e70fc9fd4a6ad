package com.galnovex.uap.um.royalblue.order;

public class FBOrder {
}
