// Stand-in for the Play licensing library's policy type (com.google.android.vending.licensing.Policy): its response codes.
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 0;
	int NOT_LICENSED = 1;
	int RETRY = 2;
}
