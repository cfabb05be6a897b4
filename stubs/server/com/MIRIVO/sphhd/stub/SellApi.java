/* Stand-in server module (not the real service): see StubServer. */
package com.MIRIVO.sphhd.stub;

class SellApi implements StubServer.Api {
	@Override
	public void register(final StubServer s) {
	}
}
