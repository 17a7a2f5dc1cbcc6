/*
 * Plain holder for a download's name, URL and identifier.
 */
package es.sw.downloadsdk.example;

public class Download {
  String name;
  String url;
  String id;
}
