/*
 * Declares an empty activity subclass with no behavior of its own.
 */
package com.lorbelia.riva.Util;

import androidx.appcompat.app.AppCompatActivity;

public class JAVATOKotlin extends AppCompatActivity {
}
