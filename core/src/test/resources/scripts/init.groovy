greeting.text = "Hello " + who
