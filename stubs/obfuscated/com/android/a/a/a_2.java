// Stand-in for the telephony service interface that the decompiled auto-answer code casts getITelephony()'s result to (obfuscated name): b() silences the ringer, a() answers. The platform's ITelephony no longer offers these, so the cast fails and the caller takes its "auto answer not supported" path.
package com.android.a.a;

public interface a_2 {

    void a();

    void b();
}
