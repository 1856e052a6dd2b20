package com.gallarel.book;

/**
 * The outline of a project, as ProjectAccess hands it out. It declares no members: nothing in the
 * program reads one yet.
 */
public interface Outline
{
}
