/*
 * Declares an empty class with no fields or methods.
 */
package com.weldero.jti.ams.pdf.impl;

public class CreateMultiPagePDFJob{

}
