package com.meltevio.lib.db;

/**
 * Base of the table helpers.
 */
public class BaseDbHelper
{
}
