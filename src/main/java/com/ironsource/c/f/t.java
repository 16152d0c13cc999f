/*
 * Declares a callback contract of ten void methods, two of which take a b_2 item and one a boolean
 * flag, so implementers receive notifications and return nothing.
 */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface t {
    void a(b_2 item);

    void a(boolean flag);

    void b(b_2 item);

    void e();

    void f();

    void g();

    void i();

    void j();

    void x_();

    void y_();
}
