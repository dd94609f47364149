package ilog.odms.ide.server.ui;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SmokeTest {
  @Test
  public void pluginStarts() {
    assertNotNull(ServerUIPlugin.getDefault());
  }
}
