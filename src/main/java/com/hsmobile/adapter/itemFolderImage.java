package com.hsmobile.adapter;

/**
 * An image of a folder. MainMagActivity only declares lists of it.
 */
public class itemFolderImage {
}
