package es.sw.quiosko20minutos.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.sw.quiosko20minutos.ddbb.ActiveRecord;

/**
 * A publication's code and name, stored so that the search form can list the publications in the
 * order they were saved.
 */
@DatabaseTable
public class PublicationName extends ActiveRecord<PublicationName> {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;

    public PublicationName() {
    }

    public PublicationName(Publication publication) {
        code = publication.getCode();
        name = publication.getName();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
