/*
 * In-process stand-in machinery behind the com.acta.* stand-in classes of the Data Services SDK, for
 * this project's tests and runs. Nothing in this package is a class of the SDK: it holds what the
 * stand-in's repositories, job servers and histories share (StandInHome reads the folder that the
 * system property ds.standin.home names; StandInJobServer runs the jobs; StandInHistory is the
 * repositories' history table; StandInCommand is the text of a launch command).
 */
package com.acta.standin;
