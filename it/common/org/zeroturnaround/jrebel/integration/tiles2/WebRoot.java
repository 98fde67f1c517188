package org.zeroturnaround.jrebel.integration.tiles2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.springframework.mock.web.MockServletContext;

/** A web application's folder on disk, whose /WEB-INF/tiles.xml a test edits while Tiles runs. */
public class WebRoot {
  final File dir;
  final File tilesXml;
  private final String dtdVersion;
  private long lastModified = System.currentTimeMillis() - 1000000;

  /** A folder named folderName, with a Tiles file of the given DTD version that defines the names. */
  public WebRoot(String folderName, String dtdVersion, String... definitions) throws IOException {
    this.dir = new File(Files.createTempDirectory("tiles").toFile(), folderName);
    this.tilesXml = new File(dir, "WEB-INF/tiles.xml");
    this.dtdVersion = dtdVersion;
    tilesXml.getParentFile().mkdirs();
    write(definitions);
  }

  /** Rewrites the Tiles file to define just these names, with a later timestamp. */
  public void write(String... definitions) throws IOException {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tiles-definitions PUBLIC"
        + " \"-//Apache Software Foundation//DTD Tiles Configuration " + dtdVersion + "//EN\""
        + " \"http://tiles.apache.org/dtds/tiles-config_" + dtdVersion.replace('.', '_') + ".dtd\">\n<tiles-definitions>\n");
    for (String name : definitions) {
      xml.append("  <definition name=\"").append(name).append("\" template=\"/layout.jsp\"/>\n");
    }
    Files.write(tilesXml.toPath(), xml.append("</tiles-definitions>\n").toString().getBytes("UTF-8"));
    tilesXml.setLastModified(lastModified += 10000);
  }

  /** A servlet context over this folder, whose resource URLs are escaped as a container's are. */
  public MockServletContext servletContext() {
    return new MockServletContext(dir.toURI().toString().replaceAll("/$", ""));
  }
}
