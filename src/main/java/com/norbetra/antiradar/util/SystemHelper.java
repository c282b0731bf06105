package com.norbetra.antiradar.util;

public class SystemHelper {
}
