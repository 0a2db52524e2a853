// Stand-in for the kernel's API.
package org.dorvitor.urii;

/** A resource identifier; toString gives it as text. */
public interface IIdentifier {
}
