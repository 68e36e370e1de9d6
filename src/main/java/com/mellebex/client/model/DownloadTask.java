/*
 * Plain mutable task holder with string fields and one array of paths; it only stores and returns
 * values.
 */
package com.mellebex.client.model;

public final class DownloadTask {
    private String id;
    private String title;
    private String status;
    private String version;
    private String url;
    private String path;
    private String[] paths;
    private String fileName;
    private String name;

    /**
     * Leaves every field null.
     */
    public DownloadTask() {
    }

    /**
     * Parameters come in the order id, url, paths, fileName, name, path, status, version, which
     * differs from the field order. Title is not set here and stays null until setTitle.
     */
    public DownloadTask(String id, String url, String[] paths,
                        String fileName, String name, String path, String status,
                        String version) {
        super();
        this.id = id;
        this.url = url;
        // The array is stored by reference, so later changes by the caller show through getPaths,
        // and the reverse also holds.
        this.paths = paths;
        this.fileName = fileName;
        this.name = name;
        this.path = path;
        this.status = status;
        this.version = version;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Like the constructor, keeps the caller's array itself rather than a copy.
     */
    public final void setPaths(String[] paths) {
        this.paths = paths;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the internal array, so edits to it change this task.
     */
    public final String[] getPaths() {
        return paths;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getVersion() {
        return version;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

}
