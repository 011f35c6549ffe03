package com.tmax.jce.provider;

import java.security.Provider;

/**
 * Stand-in for the maker's JCE provider, which no registry serves: an empty provider that the
 * launcher registers before it reads the secret key.
 */
public class TmaxProvider extends Provider {

    public TmaxProvider() {
        super("TmaxJCE", "1.0", "stand-in for the maker's JCE provider");
    }
}
