// Stand-in for the kernel's API.
package org.dorvitor.layer0.representation;

public interface IHDSNodeList {
}
