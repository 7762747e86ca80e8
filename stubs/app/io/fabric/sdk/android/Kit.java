// Stand-in for the Fabric SDK's Kit type, which no registry serves: a named plug-in handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();
}
