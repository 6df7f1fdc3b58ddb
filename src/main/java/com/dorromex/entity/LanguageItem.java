/*
 * Public-field record pairing a language id with its name.
 */
package com.dorromex.entity;

public class LanguageItem {
    public int languageId;
    public String languageName;
}
