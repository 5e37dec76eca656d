/*
 * Subclasses FileProvider without overriding anything, so all behaviour is inherited.
 */
package com.sollevia.petshop.view.custom;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
