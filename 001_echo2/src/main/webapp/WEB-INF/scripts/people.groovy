import net.dranenor.canyon.annotations.GridColumn

class Person {
	String name
	Date born
	double score

	@GridColumn(order = 0, title = "Name", width = 120, sortable = true)
	String getName() { name }

	@GridColumn(order = 1, title = "Born", format = "{0,date,dd MMM yyyy}", sortable = true)
	Date getBorn() { born }

	@GridColumn(order = 2, title = "Score", format = "{0,number,0.0} pts")
	double getScore() { score }
}

component.modelClass = Person
component.dynaModel.addRow(new Person(name: "Ada", born: new GregorianCalendar(1815, 11, 10).time, score: 9.5))
component.dynaModel.addRow(new Person(name: "Alan", born: new GregorianCalendar(1912, 5, 23).time, score: 8.25))
