// Stand-in for an outside SDK's class that com.ironsource.c.f.t names; it has no members.
package com.ironsource.c.d;

public class b_2 {
}
