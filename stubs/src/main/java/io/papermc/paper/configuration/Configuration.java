// Stand-in for the Paper type io.papermc.paper.configuration.Configuration (host program not available here); its presence is
// how the plug-in recognises a Paper server.
package io.papermc.paper.configuration;

public interface Configuration {
}
