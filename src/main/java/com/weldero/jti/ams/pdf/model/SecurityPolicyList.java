/*
 * Declares a class with no fields or methods; instances hold nothing.
 */
package com.weldero.jti.ams.pdf.model;

public class SecurityPolicyList {
}
