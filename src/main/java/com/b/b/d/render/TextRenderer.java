package com.b.b.d.render;

import java.util.Map;

/**
 * Builds the ZPL that prints one label from a stored format: recall it, fill its numbered fields,
 * and print as many copies as the label's quantity says (a number; anything else prints one).
 */
public class TextRenderer {
  private TextRenderer() {
  }

  public static String render(String templateName, Map<Integer, String> variables, String label) {
    // ^XF recalls the stored format named templateName, and ^FS ends that command.
    StringBuilder zpl = new StringBuilder("^XA^XF").append(templateName).append("^FS");
    for (Map.Entry<Integer, String> variable : variables.entrySet()) {
      // Values are written as given, and fields follow the map's iteration order.
      zpl.append("^FN").append(variable.getKey()).append("^FD").append(variable.getValue()).append("^FS");
    }
    // Surrounding blanks are dropped. " 7 " prints seven copies, while "7a" or null leaves ^PQ
    // out.
    if (label != null && label.trim().matches("\\d+")) {
      zpl.append("^PQ").append(label.trim());
    }
    return zpl.append("^XZ").toString();
  }
}
