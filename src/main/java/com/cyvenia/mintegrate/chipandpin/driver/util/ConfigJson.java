/*
 * Builds the built-in account-selection configuration as one JSON string in a shared static
 * buffer, and JsonConfigLoader parses it when asked for the embedded config. The document holds
 * four card entries that point by id into lineIds and keyIds. Key entries can point further into
 * other line and key entries, forming nested prompts. The "*" values are the same wildcard string
 * that AccountSelector.findCard checks for.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

public class ConfigJson {

    /**
     * Shared by every call; it is reset to length zero at the start of each build so earlier
     * output never leaks into the result.
     */
    static StringBuffer sb = new StringBuffer();

    public static String getConfigJson() {
        // Tabs inside the literals fall between JSON tokens, so they are insignificant whitespace,
        // and no newlines are appended, so the result is a single line.
        sb.setLength(0);
        sb.append("{");
        sb.append("	\"accountSelection\": {");
        sb.append("		\"version\": \"1.0.0\",");
        // Each card entry has an AID list, a list of BIN ranges, and the line and key ids it uses;
        // each entry here fills only one of the two lists.
        sb.append("		\"cardConfig\": [");
        sb.append("			{");
        sb.append("				\"comment\": \"AMEX Chip support\",");
        sb.append("				\"AID\": [");
        // Same string as DriverConstants.DEFAULT_AID.
        sb.append("					\"A000000025\"");
        sb.append("				],");
        sb.append("				\"BIN-RANGE\": [],");
        // An empty id string is contained in every title, so wherever AccountSelector.matchLines
        // receives one it matches the first category.
        sb.append("				\"lineConfigId\": \"\",");
        sb.append("				\"keyConfigId\": \"key10005\"");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"comment\": \"AMEX swip support\",");
        sb.append("				\"AID\": [],");
        sb.append("				\"BIN-RANGE\": [");
        sb.append("					{");
        // Bounds are four-digit numeric strings, the same width as the prefix findCard parses from
        // a card number; 3712 falls in this range and 3456 in the next one.
        sb.append("						\"BIN-MinRange\": \"3700\",");
        sb.append("						\"BIN-MaxRange\": \"3799\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("						\"BIN-MinRange\": \"3400\",");
        sb.append("						\"BIN-MaxRange\": \"3499\"");
        sb.append("					}");
        sb.append("				],");
        sb.append("				\"lineConfigId\": \"\",");
        sb.append("				\"keyConfigId\": \"key10005\"");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"comment\": \"For all swipe cards. Processed as Credit\",");
        sb.append("				\"AID\": [],");
        sb.append("				\"BIN-RANGE\": [");
        sb.append("					{");
        // Both bounds are "*", the wildcard string that findCard treats as a fallback instead of
        // parsing it as a number.
        sb.append("						\"BIN-MinRange\": \"*\",");
        sb.append("						\"BIN-MaxRange\": \"*\"");
        sb.append("					}");
        sb.append("				],");
        sb.append("				\"lineConfigId\": \"line10004\",");
        sb.append("				\"keyConfigId\": \"key10005\"");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"comment\": \"For all chip cards. Nested prompts for NETS\",");
        sb.append("				\"AID\": [");
        // A lone "*" AID; this entry uses line10002 and key10003, which start the nested prompts.
        sb.append("					\"*\"");
        sb.append("				],");
        sb.append("				\"BIN-RANGE\": [],");
        sb.append("				\"lineConfigId\": \"line10002\",");
        sb.append("				\"keyConfigId\": \"key10003\"");
        sb.append("			}");
        sb.append("		],");
        // Each line config maps line numbers to lineIndex values; the ids are referenced from card
        // entries and from key entries.
        sb.append("		\"lineIds\": [");
        sb.append("			{");
        sb.append("				\"lineConfigId\": \"line10001\",");
        sb.append("				\"comment\": \"L1: Select Account L2: CHQ SAV CREDIT\",");
        sb.append("				\"lineConfig\": [");
        sb.append("					{");
        sb.append("						\"line\": \"1\",");
        sb.append("						\"lineIndex\": \"101\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("						\"line\": \"2\",");
        sb.append("						\"lineIndex\": \"12\"");
        sb.append("					}");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"lineConfigId\": \"line10002\",");
        sb.append("				\"comment\": \"L1: NETS L2:(1) NETS SELECT ACC L3:(3) CREDIT CARD\",");
        sb.append("				\"lineConfig\": [");
        // Indentation mixes tabs and spaces here and below; it is all whitespace between tokens
        // and does not change the parsed result.
        sb.append("				{");
        sb.append("					    \"line\":\"1\",");
        sb.append("					    \"lineIndex\":\"102\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("					    \"line\":\"2\",");
        sb.append("					    \"lineIndex\":\"111\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("					    \"line\":\"3\",");
        sb.append("					    \"lineIndex\":\"104\"");
        sb.append("				}");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"lineConfigId\": \"line10003\",");
        sb.append("				\"comment\": \"L1: Select Account L2: (4) CUR (5) SAV L3: (6) CRD (7) SKIP\",");
        sb.append("				\"lineConfig\": [");
        sb.append("					{");
        sb.append("						\"line\": \"1\",");
        sb.append("						\"lineIndex\": \"66\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("						\"line\": \"2\",");
        sb.append("						\"lineIndex\": \"110\"");
        sb.append("					}");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"lineConfigId\": \"line10004\",");
        sb.append("				\"comment\": \"L1: Payment Type L2:(3) CREDIT CARD\",");
        sb.append("				\"lineConfig\": [");
        sb.append("					{");
        sb.append("						\"line\": \"1\",");
        sb.append("						\"lineIndex\": \"101\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("						\"line\": \"2\",");
        sb.append("						\"lineIndex\": \"104\"");
        sb.append("					}");
        sb.append("				]");
        sb.append("			}");
        sb.append("		],");
        // Each key config lists keymap entries; each entry gives a cardType plus optional line and
        // key ids for a further prompt, with empty strings meaning none.
        sb.append("		\"keyIds\": [");
        sb.append("			{");
        sb.append("				\"keyConfigId\": \"key10001\",");
        sb.append("				\"comment\": \"31 CHQ 32 SAV\",");
        sb.append("				\"keyConfig\": [");
        sb.append("					{");
        sb.append("						\"keymap\": \"31\",");
        // cardType strings use the same names AccountSelector.getAccountType looks for; there,
        // EFTPOS_CHQ gives CHEQUE.
        sb.append("						\"cardType\": \"EFTPOS_CHQ\",");
        sb.append("						\"lineConfigId\": \"\",");
        sb.append("						\"keyConfigId\": \"\",");
        sb.append("						\"accountTypeId\": \"32\"");
        sb.append("					},");
        sb.append("					{");
        sb.append("						\"keymap\": \"32\",");
        sb.append("						\"cardType\": \"EFTPOS_SAV\",");
        sb.append("						\"lineConfigId\": \"\",");
        sb.append("						\"keyConfigId\": \"\",");
        sb.append("						\"accountTypeId\": \"32\"");
        sb.append("					}");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"keyConfigId\": \"key10003\",");
        sb.append("				\"comment\": \"handle first level of nets prompt\",");
        sb.append("				\"keyConfig\": [");
        sb.append("					{");
        sb.append("					    \"keymap\":\"31\",");
        sb.append("					    \"lineConfigId\": \"\",");
        // Keymap 31 chains to key10004 with no new line config, while keymap 32 chains to both
        // line10003 and key10004, giving the second prompt level.
        sb.append("				        \"keyConfigId\": \"key10004\",");
        sb.append("					    \"cardType\":\"EFTPOS_DEF\",");
        sb.append("					    \"accountTypeId\":\"31\"");
        sb.append("				    },");
        sb.append("				    {");
        sb.append("					    \"keymap\":\"32\",");
        // NONE contains none of getAccountType's substrings, so there it would give UNKNOWN, and
        // it is the substring that AccountSelector.hasNoneOption tests for.
        sb.append("					    \"cardType\":\"NONE\",");
        sb.append("					    \"lineConfigId\": \"line10003\",");
        sb.append("				        \"keyConfigId\": \"key10004\",");
        sb.append("					    \"accountTypeId\":\"32\"");
        sb.append("				    },");
        sb.append("				    {");
        sb.append("					    \"keymap\":\"33\",");
        sb.append("					    \"lineConfigId\": \"\",");
        sb.append("				        \"keyConfigId\": \"\",");
        // CREDIT with accountTypeId 33, the same pairing that key10005 uses below.
        sb.append("					    \"cardType\":\"CREDIT\",");
        sb.append("					    \"accountTypeId\":\"33\"");
        sb.append("				    }");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        sb.append("				\"keyConfigId\": \"key10004\",");
        sb.append("				\"comment\": \"handle second level nets prompts\",");
        sb.append("				\"keyConfig\": [");
        sb.append("					{");
        sb.append("					    \"keymap\":\"34\",");
        sb.append("					    \"cardType\":\"EFTPOS_CUR\",");
        sb.append("					    \"lineConfigId\": \"\",");
        sb.append("				        \"keyConfigId\": \"\",");
        sb.append("					    \"accountTypeId\":\"34\"");
        sb.append("				    },");
        sb.append("				    {");
        sb.append("					    \"keymap\":\"35\",");
        sb.append("					    \"lineConfigId\": \"\",");
        sb.append("				        \"keyConfigId\": \"\",");
        sb.append("					    \"cardType\":\"EFTPOS_SAV\",");
        sb.append("					    \"accountTypeId\":\"35\"");
        sb.append("				    },");
        sb.append("				    {");
        sb.append("					    \"keymap\":\"36\",");
        sb.append("					    \"lineConfigId\": \"\",");
        sb.append("				        \"keyConfigId\": \"\",");
        // EFTPOS_CRE maps to CREDIT_LINE in getAccountType, distinct from plain CREDIT at keymap
        // 33.
        sb.append("					    \"cardType\":\"EFTPOS_CRE\",");
        sb.append("					    \"accountTypeId\":\"36\"");
        sb.append("				    }");
        sb.append("				]");
        sb.append("			},");
        sb.append("			{");
        // Single-entry key config referenced by the first three card entries, so those entries
        // offer only keymap 33.
        sb.append("				\"keyConfigId\": \"key10005\",");
        sb.append("				\"comment\": \"only credit\",");
        sb.append("				\"keyConfig\": [");
        sb.append("					{");
        sb.append("						\"keymap\": \"33\",");
        sb.append("						\"cardType\": \"CREDIT\",");
        sb.append("						\"lineConfigId\": \"\",");
        sb.append("						\"keyConfigId\": \"\",");
        sb.append("						\"accountTypeId\": \"33\"");
        sb.append("					}");
        sb.append("				]");
        sb.append("			}");
        sb.append("		]");
        sb.append("	}");
        sb.append("}");

        // toString produces a new String, so a later call that resets the buffer leaves earlier
        // returned values intact.
        return sb.toString();
    }
}
