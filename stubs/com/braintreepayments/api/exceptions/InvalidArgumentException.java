// Stand-in for Braintree's InvalidArgumentException: an authorization the stand-in does not accept.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
