// Stand-in for Fresco's BinaryResource (com.facebook.binaryresource): cached bytes.
package com.facebook.binaryresource;

public interface BinaryResource {
}
