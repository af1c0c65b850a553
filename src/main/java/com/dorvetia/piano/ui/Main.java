/*
 * Activity that the splash opens once start-up succeeds; it adds nothing to AppCompatActivity.
 */
package com.dorvetia.piano.ui;

import androidx.appcompat.app.AppCompatActivity;

public class Main extends AppCompatActivity {
}
