package com.renvivex.application;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
}
