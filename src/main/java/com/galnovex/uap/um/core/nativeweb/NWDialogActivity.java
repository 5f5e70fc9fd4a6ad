package com.galnovex.uap.um.core.nativeweb;

public class NWDialogActivity {
}
