/*
 * Abstract source of the directory File for a named album; subclasses pick the location.
 */
package com.draveren.utilities;

import java.io.File;

public abstract class AlbumStorageDirFactory
{
    public abstract File getAlbumStorageDir(String albumName);
}
