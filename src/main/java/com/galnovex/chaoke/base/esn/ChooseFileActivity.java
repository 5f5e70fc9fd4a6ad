package com.galnovex.chaoke.base.esn;

public class ChooseFileActivity {
}
