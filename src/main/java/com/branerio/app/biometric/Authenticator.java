/*
 * The single operation an authenticator exposes: start one attempt tied to the caller's
 * cancellation signal.
 */
package com.branerio.app.biometric;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;

public interface Authenticator {
  void authenticate(@NonNull CancellationSignal cancellationSignal);
}
