package com.galnovex.sns.im.base.permission;

public class PermissionsActivity {
}
