/*
 * Enum with exactly two constants, OK and FAIL, for a pass or fail outcome.
 */
package com.drateto.parse;

/**
 * 代表什麼資料型態
 */
public enum DataType
{

	OK,

	FAIL;
}
