/*
 * Builds the ResourceManager of the "test" context once, after pointing cdq.test.root at a
 * temporary tree, and checks path resolution, listing, reading and the exception for each node
 * that cannot be resolved, opened or listed. The tests expect paths to match in any letter case
 * and to be reported in lower case.
 */
package com.g1.cdq.platform.resourcemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "test" context: a class path resource group under /config/schema and a file system folder
 * at /files.
 */
class ResourceManagerTest {
  @TempDir
  static Path root;

  private static ResourceManager manager;

  @BeforeAll
  static void configure() throws Exception {
    // The tree holds a.txt at the top and b.txt one folder down, so the listings of /files can
    // tell files from folders and the top level from deeper ones.
    Files.createDirectories(root.resolve("sub"));
    Files.write(root.resolve("sub/b.txt"), "bee".getBytes(StandardCharsets.UTF_8));
    Files.write(root.resolve("a.txt"), "ay".getBytes(StandardCharsets.UTF_8));
    // Set before the manager is built, since building a context whose root property is undefined
    // throws, as the last test expects.
    System.setProperty("cdq.test.root", root.toString());
    manager = ResourceManagerImpl.getThreadLocalInstance("test");
  }

  private static String read(InputStream inputStream) throws Exception {
    // try-with-resources closes the stream the caller opened, also when reading fails.
    try (InputStream in = inputStream) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void servesClassPathResourceGroups() throws Exception {
    // The mixed-case request resolves to the node stored under the lower-case path.
    ResourceNode node = manager.resolveResourcePath(manager.getRootFolder(), "/Config/schema/SCHEMA.xml");
    assertTrue(node.isFile());
    assertEquals("/config/schema/schema.xml", node.getPath());
    assertTrue(read(((ResourceFile) node).openInputStream()).contains("<databases>"));
    assertEquals(1, manager.listFiles("/config/schema", UniversallyAcceptingResourceNodeFilter.INSTANCE).length);
    // listFolders takes the relative path config, without a leading slash, and still finds schema.
    assertEquals("schema", manager.listFolders("config", UniversallyAcceptingResourceNodeFilter.INSTANCE)[0].getName());
  }

  @Test
  void servesFileSystemFolders() throws Exception {
    // SUB in upper case still reaches the sub folder of the file system tree.
    assertEquals("bee", read(manager.getResourceFileAsStream("/files/SUB/b.txt")));
    assertEquals("sub", manager.listFolders("/files", UniversallyAcceptingResourceNodeFilter.INSTANCE)[0].getName());
    // Only a.txt is listed: sub is a folder, and b.txt lies one level down.
    ResourceFile[] files = manager.listFiles("/files", UniversallyAcceptingResourceNodeFilter.INSTANCE);
    assertEquals(1, files.length);
    assertEquals("ay", read(files[0].openInputStream()));
  }

  @Test
  void refusesWhatCannotBeResolvedOrOpened() {
    // Each failure has its own exception: a missing file, a folder opened as a file, and a file
    // listed as a folder.
    assertThrows(UnresolvableResourcePathException.class, () -> manager.getResourceFileAsStream("/files/missing.txt"));
    assertThrows(UnopenableResourceNodeException.class, () -> manager.getResourceFileAsStream("/files/sub"));
    assertThrows(UnlistableResourceNodeException.class, () -> manager.listFiles("/files/a.txt", UniversallyAcceptingResourceNodeFilter.INSTANCE));
  }

  @Test
  void refusesRootPathWithUndefinedProperty() {
    assertThrows(IllegalArgumentException.class, () -> ResourceManagerImpl.getThreadLocalInstance("undefined"));
    // Again, rather than the partly built manager of the failed call
    assertThrows(IllegalArgumentException.class, () -> ResourceManagerImpl.getThreadLocalInstance("undefined"));
  }
}
