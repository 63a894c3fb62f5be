// Stand-in for the host SDK (Media Manager): the root of its checked exceptions.
package com.artesia.common.exception;

public class BaseTeamsException extends Exception {
}
