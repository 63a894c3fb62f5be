// Stand-in for the host SDK (Media Manager): thrown when its encrypted settings cannot be read.
package com.artesia.common.encryption.common;

import com.artesia.common.exception.BaseTeamsException;

public class EncryptionException extends BaseTeamsException {
}
