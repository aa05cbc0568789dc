// Stand-in for Braintree's BraintreeListener: marker of listeners a BraintreeFragment calls.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
