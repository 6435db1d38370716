/*
 * Carries the generic type List<LabelJob> so Jackson deserializes LabelJob elements rather than
 * maps.
 */
package com.b.b.d.render;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draterel.printer.core.LabelJob;

import java.util.List;

final class AlertListTypeReference extends TypeReference<List<LabelJob>> {
}
