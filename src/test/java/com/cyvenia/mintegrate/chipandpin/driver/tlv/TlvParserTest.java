/*
 * Feeds hex strings through TlvParser, calling setData, parse and getResult in that order, and
 * checks the template tag and the flat list of children.
 */
package com.cyvenia.mintegrate.chipandpin.driver.tlv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class TlvParserTest {

    private static TlvNode parse(String hex) {
        TlvParser parser = new TlvParser();
        parser.setData(hex);
        parser.parse();
        return parser.getResult();
    }

    @Test
    public void templatesAreFlattenedWithMultiByteTags() {
        // The expected list shows how templates are flattened: the template tag, its whole value,
        // then each inner tag and its value in turn. So tag 48 with length 02 gives 0300, and the
        // three-byte tag DFA20A with length 01 gives 50.
        TlvNode node = parse("E10948020300DFA20A0150");
        assertEquals(TlvNode.TagValue.E1, node.getTagValue());
        assertEquals(Arrays.asList("E1", "48020300DFA20A0150", "48", "0300", "DFA20A", "50"), node.getChildren());
    }

    @Test
    public void longLengthsAreRead() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            value.append("AB");
        }
        // A 130-byte value needs the multi-byte length form. The value lands at index 3, after the
        // template tag, the template's value and the inner tag.
        TlvNode node = parse("E48185" + "9F2681" + "82" + value);
        assertEquals(TlvNode.TagValue.E4, node.getTagValue());
        assertEquals(value.toString(), node.getChildren().get(3));
    }

    @Test
    public void theTemplateComesFromTheFirstByte() {
        assertEquals(TlvNode.TagValue.SIX_F, parse("6F0A840841424344454647").getTagValue());
        assertEquals(TlvNode.TagValue.EE, parse("EE05DFAE070101").getTagValue());
    }
}
