/*
 * Enumerates printer object kinds as plain constants; nothing here assigns them values, so each
 * constant's ordinal is fixed by its position in this declaration.
 */
package com.draterel.printer.util;

// Kinds of objects known to the printer
public enum PrinterObjectType {
  NULLobj,
  FONTobj,
  BCODEobj,
  FORMATobj,
  GIMAGEobj,
  PMAPobj,
  PARSERobj,
  CACHEobj,
  ANYobj,
  MAGobj,
  MULobj,
  MIRobj,
  DEFAULTobj,
  MAGICobj,
  KEYobj,
  FNTENCobj,
  BASICobj,
  STORAGEobj,
  PIMAGEobj,
  DBCobj,
  BZNCRYPobj,
  LABELobj,
  TTFobj,
  PCXobj,
  BMPobj,
  IMGobj,
  ASCobj,
  TTEobj,
  TTlistobj,
  NRD_TLSobj,
  PAC_FASTobj,
  EFORMATobj,
  GETobj,
  WMLobj,
  MIBobj,
  CSVobj,
  HTMobj,
  BAEobj,
  TXTobj,
  EXCODEobj
}
